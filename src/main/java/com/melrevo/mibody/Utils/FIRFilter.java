/*
 * Finite impulse response filter that keeps the last _length samples in a circular buffer and
 * outputs their weighted sum with the taps. Both set-up paths scale the taps to sum to one, so a
 * constant input yields that same constant. After the no-argument constructor, initWithGuassian
 * supplies the taps. Samples then go in one at a time, as a batch, or as a whole series.
 */
package com.melrevo.mibody.Utils;

public class FIRFilter {
    private float [] _state;
    private float [] _taps;
    private int _length;
    /**
     * The slot the next sample is written to, so the newest sample sits just before it.
     */
    private int _stateOffset;
    private float _filterOutput;

    public FIRFilter()
    {
        _taps = null;
        _state = null;
        _length = 0;
        _stateOffset = 0;
    }

    public FIRFilter(float[] parameters)
    {
        float fsum = 0.0f;
        for (float paraman : parameters) {
            fsum += paraman;
        }

        _length = parameters.length;

        _taps = new float[_length];
        _state = new float[_length];

        for(int i = 0; i < _length; i++)
        {
            // Weights 1, 2, 1 sum to 4 and become 0.25, 0.5, 0.25.
            _taps[i] = parameters[i] / fsum;
            _state[i] = 0.0f;
        }

        _filterOutput = 0.0f;
        _stateOffset = 0;
    }

    public void initWithGuassian(int length_)
    {
        _length = length_;

        _taps = new float[_length];
        _state = new float[_length];

        double fsum = 0.0;

        for(int i = 0; i < _length; i++)
        {
            // The bell is centred at half the length with a standard deviation of an eighth of it.
            // For length 8, the middle tap is exp(0) = 1 and tap 0 is exp(-8) before scaling.
            double dist = Math.abs((i - (_length/2.0f))) / (_length/8.0);
            _taps[i] = (float) Math.exp(-(dist * dist) / 2.0);
            fsum += (double)_taps[i];
        }

        for(int i = 0; i < _length; i++)
        {
            _taps[i] = (float)((double)(_taps[i]) / fsum);
            _state[i] = 0.0f;
        }

        _filterOutput = 0.0f;
        _stateOffset = 0;
    }

    public float getFilterOutput()
    {
        return _filterOutput;
    }

    public int getLength()
    {
        return _length;
    }

    //Prime our filter's buffer with a known value
    public void prime(float primer_value)
    {
        for(int i = 0; i < _length; i++)
            _state[i] = primer_value;

        _stateOffset = 0;

        // Evaluating right away makes getFilterOutput return the primer value.
        evaluateFilter();
    }

    public void reset()
    {
        for(int i = 0; i < _length; i++)
            _state[i] = 0.0f;

        _stateOffset = 0;
        _filterOutput = 0.0f;
    }

    public float filterValue(float inputValue)
    {
        if (_state != null)
        {
            _state[_stateOffset] = inputValue;
            ++_stateOffset;

            if (_stateOffset == _length)
                _stateOffset = 0;
        }

        evaluateFilter();

        return _filterOutput;
    }

    //Call this function to accumulate ALL the values from the passed in array
    //into one value and return that accumulated value
    public float filterValuesToSingle(float[] mValues)
    {
        //Update our filter state with the required number of values from 'mValues'
        if(mValues.length >= _length) {

            // The last _length values go in order with the offset at 0, so the newest lands in the
            // final slot, which evaluateFilter reads first.
            for (int i = 0; i < _length; ++i)
                _state[i] = mValues[mValues.length - _length + i];

            _stateOffset = 0;
        }
        else {
            for (float mValue : mValues) {
                _state[_stateOffset] = mValue;
                ++_stateOffset;

                _stateOffset %= _length;
            }
        }

        evaluateFilter();
        return _filterOutput;
    }

    //Apply the filter to all values in our passed in array. This filter
    //is sample preserving interpolating and causes half of our taps in phase delay.
    public float[] filterValuesNonCausal(float[] mValues)
    {
        if(mValues.length == 0) {
            float[] filteredValues = new float[0];
            return filteredValues;
        }

        // Priming with the first value stops the output from ramping up from zero.
        prime(mValues[0]);

        float[] filteredValues = new float[mValues.length];
        // Extra steps padded with the last value, with outputs written filterDelay slots earlier,
        // line output i up with input i. For example, 5 values with 4 taps give a delay of 2, 7
        // steps, and outputs from steps 2 to 6.
        int filterDelay = _taps.length / 2;

        for(int i = 0; i < mValues.length + filterDelay; i++)
        {
            if(i < mValues.length)
                filterValue(mValues[i]);
            else
                filterValue(mValues[mValues.length - 1]);
            if(i >= filterDelay)
                filteredValues[i - filterDelay] = _filterOutput;
        }

        return filteredValues;
    }

    private float evaluateFilter()
    {
        float fsum = 0.0f;

        int offset = _stateOffset;

        for(int i = 0; i < _length; i++)
        {
            // Walks backwards from the newest sample, wrapping from slot 0 to the end, so taps[i]
            // weights the sample i steps older.
            if(offset == 0)
                offset = (_length - 1);
            else
                --offset;

            fsum += (_state[offset] * _taps[i]);
        }

        _filterOutput = fsum;
        return _filterOutput;
    }
}
